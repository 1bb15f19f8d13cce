package com.ritesh.ratiolayout.models.enums;

/**
 * Stand-in for the ratio layout library's FixedAttribute (the library is not served here): which
 * side of a RatioFrameLayout keeps its measured size while the other follows the ratio.
 */
public enum FixedAttribute {
    WIDTH
}
