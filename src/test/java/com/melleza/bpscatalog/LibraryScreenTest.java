/*
 * Exercises LibraryActivity's cover grid and the LibraryViewModel behind it under Robolectric.
 * Before each test, the LibraryModel and LibraryViewModel singletons from the application graph
 * get a QueuedExecutor written into their private _executor fields. Only then is the activity
 * launched, so the update it starts waits in the queue until a test calls runAll. Reflection
 * helpers read and write private fields, including the ModificationKey an operation holds, which
 * the model's add methods take as their first argument. Folios are built from lenient JSON, and
 * results are read back as folio ids from the view model and as item strings from the grid
 * adapter.
 */
package com.melleza.bpscatalog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.melleza.bpscatalog.configuration.SettingsService;
import com.melleza.bpscatalog.library.model.LibraryModel;
import com.melleza.bpscatalog.library.model.LibraryViewModel;
import com.melleza.bpscatalog.library.operation.LibraryUpdate;
import com.melleza.bpscatalog.library.operation.Operation;
import com.melleza.bpscatalog.library.operation.SignIn;
import com.melleza.bpscatalog.library.operation.SignOut;
import com.melleza.bpscatalog.model.Folio;
import com.melleza.bpscatalog.model.FolioFactory;
import com.melleza.bpscatalog.utils.ModificationKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.*;

import standin.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {
    /**
     * Settings service whose content-viewer flag comes from a plain field, so a test can switch
     * the view model's keep rules between two updateDisplayableFolios calls.
     */
    static class Settings extends SettingsService {
        boolean adobe;
        Settings() { super(RuntimeEnvironment.getApplication()); }
        @Override public boolean isAdobeContentViewer() { return adobe; }
    }

    private final QueuedExecutor executor = new QueuedExecutor();
    private LibraryModel model;
    private LibraryViewModel viewModel;
    private LibraryActivity activity;

    @Before
    public void launch() throws Exception {
        // The graph hands out shared singletons, so the executor swapped in below is the one the
        // activity's model and view model use; swapping after setupActivity would send the
        // launch's update to the original executor.
        dagger.ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        model = graph.get(LibraryModel.class);
        viewModel = graph.get(LibraryViewModel.class);
        set(model, "_executor", executor);
        set(viewModel, "_executor", executor);
        activity = Robolectric.setupActivity(LibraryActivity.class);
    }

    /**
     * Looks the field up on the given class rather than on the object's runtime class, because
     * getDeclaredField ignores inherited fields; keyOf relies on this to reach _key, which is
     * declared on Operation, from a subclass instance.
     */
    private static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Uses the runtime class's own declared fields, so the named field must be declared directly
     * on that class or NoSuchFieldException is thrown.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Reads the key an operation was created with; the model's mutators accept it only while that
     * operation is the current state-changing one.
     */
    private static ModificationKey keyOf(Operation<?> op) throws Exception { return (ModificationKey) get(op, Operation.class, "_key"); }

    /**
     * org.json accepts single quotes and bare names; id and a productId of "prod." plus the id are
     * then set, so id "s" gets productId "prod.s", which the PROD.S filter below matches.
     */
    private Folio folio(String id, String json) throws Exception {
        JSONObject entry = new JSONObject(json).put("id", id).put("productId", "prod." + id);
        return new FolioFactory().createFolio(entry);
    }

    private List<String> shown() {
        List<String> ids = new ArrayList<>();
        for (Folio f : viewModel.getDisplayableFolios()) ids.add(f.getId());
        return ids;
    }

    /**
     * Each adapter item is a String; the assertions show it as the title, a space and the folio
     * number, for example "Zeta 2".
     */
    private List<String> grid() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < activity._coverGridView.getAdapter().getCount(); i++)
            items.add((String) activity._coverGridView.getAdapter().getItem(i));
        return items;
    }

    // Keep, filter and order rules of the displayable folios
    @Test
    public void displayableFoliosAreKeptFilteredAndOrdered() throws Exception {
        Folio withOperation = folio("o", "{title:'ALPHA', folioNumber:'2', date:'2026-05-01'}");
        withOperation.registerOperation(new SignOut());
        // Launch left its library update queued and unrun, so that update is still the current
        // state-changing operation and its key admits these seven folios.
        model.addFolios(keyOf(model.getCurrentStateChangingOperation()), Arrays.asList(
                folio("a", "{title:'Zeta', folioNumber:'2', free:true}"),
                folio("v", "{title:'Zeta', folioNumber:'1', date:'2026-09-01', viewable:true}"),
                folio("p", "{title:'alpha', folioNumber:'1', date:'2026-05-01', price:'$1'}"),
                folio("s", "{title:'Alpha', folioNumber:'2', date:'2026-05-01', free:true, stage:true}"),
                withOperation,
                folio("e", "{title:'Beta', folioNumber:'9', date:'2026-05-01', entitlementType:'purchase'}"),
                folio("n", "{title:'Zeta', folioNumber:'3', date:'2026-05-01'}")));
        // adobe starts false, so the first pass uses the non-Adobe keep rules.
        Settings settings = new Settings();
        set(viewModel, "_settingsService", settings);

        viewModel.updateDisplayableFolios();
        // Folio n, which is not free, priced, viewable or entitled and carries no operation, is
        // expected to be dropped. The rest are expected with the undated folio first, then the
        // later date, and on the shared date titles compared case-insensitively (alpha before
        // Beta) with the lower folio number first.
        assertEquals(Arrays.asList("a", "v", "p", "s", "o", "e"), shown());
        // Grid strings keep each title's original case.
        assertEquals(Arrays.asList("Zeta 2", "Zeta 1", "alpha 1", "Alpha 2", "ALPHA 2", "Beta 9"), grid());
        // Title matching ignores case on both sides, so aLpHa picks p, s and o.
        viewModel.setFilterConstraint("aLpHa");
        viewModel.updateDisplayableFolios();
        assertEquals(Arrays.asList("p", "s", "o"), shown());
        // Matches e through its folio number; v's date 2026-09-01 also contains a 9, yet v is
        // excluded, so dates are not searched.
        viewModel.setFilterConstraint("9");
        viewModel.updateDisplayableFolios();
        assertEquals(Arrays.asList("e"), shown());
        // Product ids are searched case-insensitively too.
        viewModel.setFilterConstraint("PROD.S");
        viewModel.updateDisplayableFolios();
        assertEquals(Arrays.asList("s"), shown());

        // In Adobe mode only free or viewable folios are expected: the priced p, the entitled e
        // and o with its registered operation drop out.
        settings.adobe = true;
        // A null constraint clears the filter.
        viewModel.setFilterConstraint(null);
        viewModel.updateDisplayableFolios();
        assertEquals(Arrays.asList("a", "v", "s"), shown());
        // The filter still applies on top of the Adobe rules; n stays excluded despite its Zeta
        // title.
        viewModel.setFilterConstraint("zeta");
        viewModel.updateDisplayableFolios();
        assertEquals(Arrays.asList("a", "v"), shown());
    }

    // Grid refresh after a library update
    @Test
    public void gridRefreshesAfterASuccessfulUpdateOnly() throws Exception {
        // The launch's update is still queued, so the grid starts empty.
        assertTrue(grid().isEmpty());
        executor.runAll();
        // Running it fills the grid with the three folios the graph's LibraryServer lists.
        assertEquals(Arrays.asList("Autumn Catalog 102", "Summer Catalog 101", "Spring Catalog 100"), grid());

        // A second update can start now that the first has finished; x is added under its key
        // before the update's server is replaced by one that throws.
        LibraryUpdate failing = model.update();
        model.addFolios(keyOf(failing), Collections.singletonList(folio("x", "{title:'Extra', folioNumber:'1', free:true}")));
        set(failing, "_libraryServer", new LibraryServer() {
            @Override public JSONObject getFolioListing() throws IOException { throw new IOException("offline"); }
        });
        executor.runAll();
        assertTrue(failing.getThrowable() instanceof IOException);
        // The failed update leaves x in the model (three plus one), but the grid keeps its earlier
        // three items, so only a successful update refreshes it.
        assertEquals(4, model.getFolios().size());
        assertEquals(3, grid().size());
    }

    // Preview caching strategy
    @Test
    public void gridsPreviewCachingStrategySharesTheOnePreviewProvider() throws Exception {
        // A second activity lets the test check that the strategy factory and the preview provider
        // are the same objects across activities.
        LibraryActivity second = Robolectric.setupActivity(LibraryActivity.class);
        Class<?> strategy = activity._previewCachingStrategy.getClass();
        assertSame(activity._coverGridView, get(activity._previewCachingStrategy, strategy, "_view"));
        assertSame(activity._previewCachingStrategyFactory, second._previewCachingStrategyFactory);
        Object provider = get(activity._previewCachingStrategy, strategy, "_folioPreviewProvider");
        assertNotNull(provider);
        assertSame(provider, get(second._previewCachingStrategy, strategy, "_folioPreviewProvider"));
        // The factory holds that same provider instance.
        assertSame(provider, get(activity._previewCachingStrategyFactory, activity._previewCachingStrategyFactory.getClass(), "_folioPreviewProvider"));
    }

    // Sign-in dialog
    @Test
    public void signInDialogSignsInThroughTheModelAndRefusesAnEmptyPassword() throws Exception {
        // Lets the launch's update finish first; while it is current, the model would refuse to
        // start a SignIn.
        executor.runAll();
        // An empty password still produces a SignIn, which fails in the model with
        // SecurityException; the dialog does not block it.
        SignIn refused = signInWithDialog("ann", "");
        assertTrue(refused.getThrowable() instanceof SecurityException);
        assertFalse(model.isSignedIn());

        SignIn signIn = signInWithDialog("ann", "pw");
        assertNull(signIn.getThrowable());
        assertTrue(model.isSignedIn());
    }

    /**
     * Drives the dialog as a user would: open it, fill both fields, press the positive button,
     * then idle the main looper so the click's work runs. The SignIn must then be the model's
     * current operation, and runAll executes it before it is returned for inspection.
     */
    private SignIn signInWithDialog(String user, String password) {
        activity.showAuthentication();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SignIn signIn = (SignIn) model.getCurrentStateChangingOperation();
        assertNotNull(signIn);
        executor.runAll();
        return signIn;
    }
}
