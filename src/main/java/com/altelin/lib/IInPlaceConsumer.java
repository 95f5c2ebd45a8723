package com.altelin.lib;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;

/**
 * The screen an in-place player (audio, video, ...) plays inside: it gives the player its
 * container and is told when the player closes.
 */
public interface IInPlaceConsumer {

    Activity getActivity();

    int getInPlaceContainerId();

    ViewGroup getInPlaceContainerView();

    void resetInPlaceContainer();

    void closePlayer();

    Point getParentSize();
}
