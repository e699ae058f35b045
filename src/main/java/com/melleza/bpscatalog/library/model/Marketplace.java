/*
 * Enumerates four marketplace values, with NONE for no marketplace.
 */
package com.melleza.bpscatalog.library.model;

public enum Marketplace {
	AMAZON, GOOGLE, SAMSUNG, NONE
}
