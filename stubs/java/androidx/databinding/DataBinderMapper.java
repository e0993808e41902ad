// Stand-in for androidx.databinding.DataBinderMapper of the data binding runtime (databinding-runtime AAR, which no registry here serves): the base of the generated mapper classes, with the one member the app's DataBinderMapperImpl overrides.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/** A layout-to-binding lookup table; a mapper may name the mappers of the libraries it builds on. */
public abstract class DataBinderMapper {
    /** The mappers of the libraries this one depends on; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
