// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface: the layout the listeners receive.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty in this stub, unlike the library's interface, which declares the finish and setter
 * methods.
 */
public interface RefreshLayout {
}
