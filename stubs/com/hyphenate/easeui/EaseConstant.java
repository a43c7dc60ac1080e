// Stand-in for EaseUI's EaseConstant: the app's Constant extends it and uses none of its members.
package com.hyphenate.easeui;

public class EaseConstant {
}
