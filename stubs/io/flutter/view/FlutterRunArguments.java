/* Stand-in of the Flutter engine's run arguments (a host engine, not rebuilt): what a view runs. */
package io.flutter.view;

public class FlutterRunArguments {
    public String bundlePath;
    public String entrypoint;
}
