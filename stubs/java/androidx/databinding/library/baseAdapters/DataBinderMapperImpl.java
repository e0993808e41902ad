// Stand-in for the data binding adapters library's generated mapper (databinding-adapters AAR, which no registry here serves): it binds no layouts of its own.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/** The base adapters' mapper: an empty table with no dependencies. */
public class DataBinderMapperImpl extends DataBinderMapper {
}
