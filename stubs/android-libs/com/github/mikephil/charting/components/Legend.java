package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart 2.x's Legend: only its on/off switch (the stand-in chart draws no legend).
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
