// Stand-in for Vitamio's widget.MediaController (not served by any registry here): a type only; the app passes null.
package io.vov.vitamio.widget;

public class MediaController {
}
