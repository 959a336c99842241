// Stand-in for the AMap map SDK's UiSettings: the map's gesture switch (there are no zoom
// controls to show).
package com.amap.api.maps;

public class UiSettings {
    boolean gesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
