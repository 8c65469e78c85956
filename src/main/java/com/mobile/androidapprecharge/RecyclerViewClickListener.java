package com.mobile.androidapprecharge;

/**
 * An interface that declares no methods.
 */
public interface RecyclerViewClickListener {
}
