/*
 * Stand-in for the mapper that the data binding compiler writes into the app (androidx.databinding.DataBinderMapperImpl):
 * merges the app's mapper, com.callalin.v4gb.DataBinderMapperImpl, and those it depends on (this SDK's own mapper,
 * com.callalin.npaccount.DataBinderMapperImpl, and the adapters'). The app's mapper is
 * looked up by name, as the runtime does for feature modules, so the runtime builds without the generated bindings.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // the app's mapper (com.callalin.v4gb), which brings the SDK's and the adapters' mappers
        addMapper("com.callalin.v4gb.DataBinderMapperImpl");
    }
}
