// Replacement (stubs/): the base adapters' mapper that the app's DataBinderMapperImpl lists as its dependency;
// it maps no layouts.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
