// Stand-in for the mvvm library's FragmentBarControl (not served here): the flags a fragment hands its
// base class for its bars. The base fragment reads whether its title bar is hidden.
package com.mvvm.base;

public class FragmentBarControl {
    public final boolean hideTitleBar;

    public FragmentBarControl(boolean hideTitleBar, boolean transparentStatusBar, boolean darkStatusText,
                              boolean showTopImage, boolean fitsSystemWindows) {
        this.hideTitleBar = hideTitleBar;
    }
}
