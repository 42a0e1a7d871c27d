/*
 * Stand-in for the mapper that the data binding compiler writes into the app (androidx.databinding.DataBinderMapperImpl):
 * merges this SDK's own mapper, com.callalin.npaccount.DataBinderMapperImpl, and those it depends on. The SDK's mapper is
 * looked up by name, as the runtime does for feature modules, so the runtime builds without the generated bindings.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        addMapper("com.callalin.npaccount.DataBinderMapperImpl");
    }
}
