package com.ralronia.aegis.player.internal;

import android.util.SparseArray;

/**
 * The video fragments the native player's feeder holds, by resolution and fragment index.
 */
public final class FragmentCache {

    private final SparseArray<SparseArray<byte[]>> fragments = new SparseArray<>();

    public synchronized boolean contains(int reso, int index) {
        return get(reso, index) != null;
    }

    /** The fragment's bytes, or null when it is not held. */
    public synchronized byte[] get(int reso, int index) {
        SparseArray<byte[]> ofReso = fragments.get(reso);
        return ofReso == null ? null : ofReso.get(index);
    }

    /** The fragment's length, 0 when it is not held. */
    public synchronized int getLength(int reso, int index) {
        byte[] fragment = get(reso, index);
        return fragment == null ? 0 : fragment.length;
    }

    public synchronized void remove(int reso, int index) {
        SparseArray<byte[]> ofReso = fragments.get(reso);
        if (ofReso != null) {
            ofReso.remove(index);
        }
    }

    public synchronized void removeReso(int reso) {
        fragments.remove(reso);
    }

    /** Logs which fragments are held (logging is off in this build, see VdoUtils). */
    public synchronized void logState() {
        for (int i = 0; i < fragments.size(); i++) {
            VdoUtils.logInfo("FragmentCache", "reso " + fragments.keyAt(i) + ": " + fragments.valueAt(i).size() + " fragments");
        }
    }

    public synchronized void release() {
        fragments.clear();
    }
}
