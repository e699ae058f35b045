package com.melleza.bpscatalog.utils;

/**
 * An identity token: whoever holds the instance may modify the object that handed it out.
 */
public class ModificationKey {
}
