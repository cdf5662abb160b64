/*
 * Holds an empty layout ID lookup table, so this mapper lists no layouts.
 */
package com.support.privacypolicy;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray layoutIdLookup = new SparseIntArray(0);

}
