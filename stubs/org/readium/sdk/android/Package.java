// Stand-in for the Readium SDK (org.readium.sdk.android), not served here: the package (OPF) of an
// opened container. The app only declares a field of this type.
package org.readium.sdk.android;

public class Package {
}
