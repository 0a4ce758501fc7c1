// Stand-in for the Flutter embedding's FlutterActivity (the Flutter host is not rebuilt here): an
// Activity that makes a FlutterEngine in onCreate and hands it to configureFlutterEngine, so the
// app registers its platform channels as it does under Flutter.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * The body is empty here, unlike Flutter, whose default registers the app's generated plugins.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine made in onCreate; the Dart side's part reaches the channels through it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
