package com.gallador.rgb.fragment;

import android.support.v4.app.Fragment;

// PLACEHOLDER: replaced by the real scene tab (issue 5)
public class Scene_fragment extends Fragment {
    public void clean() {}
}
