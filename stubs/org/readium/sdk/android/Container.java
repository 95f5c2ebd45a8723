// Stand-in for the Readium SDK (org.readium.sdk.android), not served here: an opened epub
// container. The app only declares a field of this type; its books are read by the epublib
// stand-in and rendered by the readium-shared-js page.
package org.readium.sdk.android;

public class Container {
}
