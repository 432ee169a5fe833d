// Replacement (stubs/): the data-binding runtime's mapper base, with the one member the app's generated
// DataBinderMapperImpl overrides; databinding-runtime is served by no registry here.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    //The mappers of the libraries this module depends on
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
