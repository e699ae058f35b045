/*
 * Tests LibraryModel's rules directly. It covers persisting folios and subscriptions and loading
 * them into a fresh model, the ModificationKey check on every mutator, one state-changing
 * operation at a time, and sign-in, sign-out and subscribe. setUp puts a QueuedExecutor into the
 * graph's model, so operations run only when a test calls runAll or polls the queue. It also
 * records every property name the changed signal reports. Keys are read by reflection from
 * Operation's _key field.
 */
package com.melleza.bpscatalog.library.model;

import static org.junit.Assert.*;

import com.melleza.bpscatalog.MainApplication;
import com.melleza.bpscatalog.QueuedExecutor;
import com.melleza.bpscatalog.library.operation.LibraryUpdate;
import com.melleza.bpscatalog.library.operation.Operation;
import com.melleza.bpscatalog.library.operation.SignIn;
import com.melleza.bpscatalog.library.operation.SignOut;
import com.melleza.bpscatalog.library.operation.Subscribe;
import com.melleza.bpscatalog.model.Folio;
import com.melleza.bpscatalog.model.PropertyChange;
import com.melleza.bpscatalog.model.Subscription;
import com.melleza.bpscatalog.utils.ModificationKey;

import dagger.ObjectGraph;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.*;

import standin.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class LibraryModelTest {
    private ObjectGraph graph;
    private LibraryModel model;
    private final QueuedExecutor executor = new QueuedExecutor();
    /**
     * Property names from every changed-signal batch, in order, used to check which notifications
     * fired.
     */
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        graph = MainApplication.getApplication().getApplicationGraph();
        model = graph.get(LibraryModel.class);
        // The test shares the model's package, so the field is assigned without reflection;
        // operations started from now on wait in the queue.
        model._executor = executor;
        model.getChangedSignal().add(list -> { for (PropertyChange<LibraryModel> c : list) changes.add(c.getPropertyName()); });
    }

    private static ModificationKey keyOf(Operation<?> op) throws Exception {
        Field f = Operation.class.getDeclaredField("_key");
        f.setAccessible(true);
        return (ModificationKey) f.get(op);
    }

    /**
     * Folios come from the model's own factory and are marked free.
     */
    private Folio folio(String id) throws Exception {
        return model._folioFactory.createFolio(new JSONObject().put("id", id).put("free", true));
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    // Stored folios and subscriptions
    @Test
    public void persistedStateLoadsIntoANewModelDroppingUninstalledTransientFolios() throws Exception {
        // The update is never run, so its key stays valid for the adds below.
        ModificationKey key = keyOf(model.update());
        // dropped and installed both opt out of persistence, but installed has an installedVersion
        // of 0 and is expected to survive the reload, while dropped is deleted from the store.
        Folio kept = folio("kept"), dropped = folio("dropped"), installed = folio("installed");
        set(dropped, "shouldPersist", false);
        set(installed, "shouldPersist", false);
        set(installed, "installedVersion", 0);
        // Starts 1000 ms after the epoch and has no end, so it is expected to count as current
        // after the reload.
        Subscription sub = new Subscription("sub.monthly", new Date(1000), null);
        model.addFolios(key, Arrays.asList(kept, dropped, installed));
        model.addSubscriptions(key, Collections.singletonList(sub));
        model.persist();

        // A second model built from the first one's collaborators; once injected, it is expected
        // to hold what was persisted.
        LibraryModel reloaded = new LibraryModel(model._signalFactory, model._authenticationProvider);
        graph.inject(reloaded);
        assertEquals(new HashSet<>(Arrays.asList("kept", "installed")), reloaded.getFolios().keySet());
        assertNull(Folio.getDao().queryForId("dropped"));
        assertTrue(reloaded.getSubscriptions().containsKey(sub.getHashKey()));
        assertTrue(reloaded.isCurrentlySubscribed());
    }

    @Test
    public void persistHoldsOffAnotherThreadsChangesUntilItEnds() throws Exception {
        ModificationKey key = keyOf(model.update());
        Subscription added = new Subscription("sub.added", new Date(3000), new Date(4000));
        // An array, so the local class below can assign the thread it starts.
        Thread[] adder = new Thread[1];
        // On the first persist call, a second thread tries to add a subscription and is given 300
        // ms. The expected count of two stored subscriptions means the add waited until persist
        // ended; the final join and containsKey show that it then went through.
        class Persisting extends Subscription {
            Persisting(long start) { super("sub.monthly", new Date(start), null); }
            @Override public void persist() throws java.sql.SQLException {
                if (adder[0] == null) {
                    adder[0] = new Thread(() -> model.addSubscriptions(key, Collections.singletonList(added)));
                    adder[0].start();
                    try { adder[0].join(300); } catch (InterruptedException e) { throw new AssertionError(e); }
                }
                super.persist();
            }
        }
        model.addSubscriptions(key, Arrays.asList(new Persisting(1000), new Persisting(2000)));
        model.persist();
        // Waits without a limit for the held-off add to finish once persist releases it.
        adder[0].join();
        assertEquals(2, Subscription.getDao().countOf());
        assertTrue(model.getSubscriptions().containsKey(added.getHashKey()));
    }

    // Key rule
    @Test
    public void onlyTheRunningStateChangingOperationsKeyModifiesTheModel() throws Exception {
        LibraryUpdate update = model.update();
        ModificationKey key = keyOf(update);
        Folio extra = folio("extra");
        // Neither a null key nor a freshly made key is accepted while the update is current.
        assertRefused(null, extra);
        assertRefused(new ModificationKey(), extra);
        model.addFolios(key, Collections.singletonList(extra));
        assertTrue(model.getFolios().containsKey("extra"));

        // Once the update has run, its key is spent and refused too.
        executor.runAll();
        assertRefused(key, extra);
    }

    /**
     * Each of the five mutators must throw IllegalArgumentException for the given key, whatever
     * its arguments.
     */
    private void assertRefused(ModificationKey key, Folio folio) {
        List<Folio> folios = Collections.singletonList(folio);
        List<Subscription> subs = Collections.singletonList(new Subscription("p", new Date(), null));
        List<Runnable> calls = Arrays.asList(
                () -> model.addFolios(key, folios), () -> model.removeFolios(key, folios),
                () -> model.addSubscriptions(key, subs), () -> model.removeSubscriptions(key, subs),
                () -> model.setServerLastModifiedDate(key, "x"));
        for (Runnable call : calls)
            assertThrows(IllegalArgumentException.class, call::run);
    }

    // update(), and one state changing operation at a time
    @Test
    public void updateHoldsExactlyTheListedFoliosAndTheServersDate() throws Exception {
        LibraryUpdate update = model.update();
        // stale is added before the update runs and is expected to be gone afterwards: only the
        // three folios the server listed remain.
        model.addFolios(keyOf(update), Collections.singletonList(folio("stale")));
        executor.runAll();
        assertNull(update.getThrowable());
        assertEquals(new HashSet<>(Arrays.asList("f-100", "f-101", "f-102")), model.getFolios().keySet());
        // The modification date the graph's LibraryServer reports.
        assertEquals("2026-12-01T08:00:00Z", model.getServerLastModifiedDate());
    }

    @Test
    public void noSecondStateChangingOperationStartsWhileOneRuns() {
        assertNotNull(model.update());
        // While the first update is queued, a second update and a sign-in are both refused with
        // null, and nothing more is queued.
        assertNull(model.update());
        assertNull(model.signIn("ann", "pw"));
        assertEquals(1, executor.queue.size());
        executor.runAll();
        // A finished operation stops being current, so a new one may start.
        assertNull(model.getCurrentStateChangingOperation());
        assertNotNull(model.update());
    }

    // signIn()
    @Test
    public void signInSignsInAndAnEmptyPasswordIsRefused() {
        SignIn refused = model.signIn("ann", "");
        executor.runAll();
        assertFalse(model.isSignedIn());
        assertTrue(refused.getThrowable() instanceof SecurityException);
        // The failed sign-in fires no isSignedIn change.
        assertFalse(changes.contains("isSignedIn"));

        SignIn signIn = model.signIn("ann", "pw");
        executor.runAll();
        assertNull(signIn.getThrowable());
        assertTrue(model.isSignedIn());
        assertTrue(changes.contains("isSignedIn"));
    }

    // signOut()
    @Test
    public void signOutSignsOutAndWaitsForTheUpdateItCancels() {
        model.signIn("ann", "pw");
        executor.runAll();
        // Sign-out starts at once while nothing else runs.
        assertNotNull(model.signOut());
        executor.runAll();
        assertFalse(model.isSignedIn());

        model.signIn("ann", "pw");
        executor.runAll();
        LibraryUpdate update = model.update();
        // During an update, signOut returns null and leaves the user signed in, with the update
        // still current.
        assertNull(model.signOut());
        assertTrue(model.isSignedIn());
        assertSame(update, model.getCurrentStateChangingOperation());

        // Running only the update's task empties the folios and the server date and makes a
        // SignOut current, so the sign-out was waiting on the update it cancelled; the following
        // runAll completes it.
        executor.queue.poll().run();
        assertTrue(model.getFolios().isEmpty());
        assertNull(model.getServerLastModifiedDate());
        assertTrue(model.getCurrentStateChangingOperation() instanceof SignOut);
        executor.runAll();
        assertFalse(model.isSignedIn());
    }

    // subscribe()
    @Test
    public void subscribeAddsAnOpenSubscriptionOnlyOncePaid() {
        // Collects the product ids the payment callback reports.
        List<String> paid = new ArrayList<>();
        Subscribe unpaid = model.subscribe("sub.monthly", paid::add);
        executor.runAll();
        // Without payment, the operation fails and nothing is added or reported.
        assertNotNull(unpaid.getThrowable());
        assertTrue(model.getSubscriptions().isEmpty());
        assertFalse(model.isCurrentlySubscribed());
        assertTrue(paid.isEmpty());

        // StoreBilling now treats sub.monthly as paid, so the next subscribe succeeds and adds one
        // open-ended subscription.
        graph.get(StoreBilling.class).markPaid("sub.monthly");
        Subscribe subscribe = model.subscribe("sub.monthly", paid::add);
        executor.runAll();
        assertNull(subscribe.getThrowable());
        assertEquals(1, model.getSubscriptions().size());
        assertTrue(model.isCurrentlySubscribed());
        assertTrue(changes.contains("isCurrentlySubscribed"));
        assertEquals(Collections.singletonList("sub.monthly"), paid);
    }
}
