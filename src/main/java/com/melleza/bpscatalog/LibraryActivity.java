/*
 * Shows the library and wires it to the model. On creation it injects its dependencies from the
 * application graph, lays out a cover grid and a web view, and hands the web view to JsApiBridge.
 * It then listens to the view model's changed signal, fills the grid once from the current
 * displayable folios, and asks the model to update. Each later change redraws the grid on the UI
 * thread. The sign-in dialog passes the typed credentials to the model.
 */
package com.melleza.bpscatalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.melleza.bpscatalog.jsapi.JsApiBridge;
import com.melleza.bpscatalog.library.CoverGridView;
import com.melleza.bpscatalog.library.PreviewCachingStrategy;
import com.melleza.bpscatalog.library.PreviewCachingStrategyFactory;
import com.melleza.bpscatalog.library.model.LibraryModel;
import com.melleza.bpscatalog.library.model.LibraryViewModel;
import com.melleza.bpscatalog.signal.Signal;

import javax.inject.Inject;

/**
 * The library screen: a grid of the displayable folios, and a web view joined to the JavaScript
 * API.
 */
public class LibraryActivity extends Activity {
    @Inject LibraryModel _libraryModel;
    @Inject LibraryViewModel _libraryViewModel;
    @Inject PreviewCachingStrategyFactory _previewCachingStrategyFactory;
    @Inject JsApiBridge _jsApiBridge;

    CoverGridView _coverGridView;
    PreviewCachingStrategy _previewCachingStrategy;

    /**
     * Redraws the whole grid from the view model's current list. runOnUiThread lets the signal be
     * dispatched from a background thread, since views may be touched only on the main thread;
     * when already on that thread it runs the code at once.
     */
    private final Signal.Handler<Void> _displayableFoliosChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _coverGridView.setFolios(_libraryViewModel.getDisplayableFolios());
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before any @Inject field is used below; the fields stay null until
        // then.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setContentView(R.layout.library);

        _coverGridView = (CoverGridView) findViewById(R.id.cover_grid);
        _previewCachingStrategy = _previewCachingStrategyFactory.create(_coverGridView);
        _jsApiBridge.attach((WebView) findViewById(R.id.web_view));

        // The handler is registered before updateDisplayableFolios and update, so no change they
        // cause is missed.
        _libraryViewModel.getChangedSignal().add(_displayableFoliosChangedHandler);
        // Fills the grid from the view model's current state right away, rather than waiting for
        // the first change.
        _libraryViewModel.updateDisplayableFolios();
        _libraryModel.update();
    }

    @Override
    protected void onDestroy() {
        // The handler is an inner object holding this activity, so removing it keeps the view
        // model from holding or redrawing a destroyed activity.
        _libraryViewModel.getChangedSignal().remove(_displayableFoliosChangedHandler);
        super.onDestroy();
    }

    /**
     * Asks for the user name and password, and signs in with them.
     */
    public void showAuthentication() {
        // Inflated with a null parent because the dialog supplies its own container. The click
        // handler reads both fields from this same view.
        final View view = getLayoutInflater().inflate(R.layout.sign_in, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.sign_in)
                .setView(view)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user = ((EditText) view.findViewById(R.id.user_name)).getText().toString();
                        String password = ((EditText) view.findViewById(R.id.password)).getText().toString();
                        _libraryModel.signIn(user, password);
                    }
                })
                .show();
    }
}
