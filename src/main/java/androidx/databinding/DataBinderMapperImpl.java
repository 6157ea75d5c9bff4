/*
 * Routes data-binding lookups for every layout to the library mapper that the constructor adds to
 * MergedDataBinderMapper.
 */
package androidx.databinding;

/**
 * The app's data-binding mapper, which the data-binding build step would generate: it hands each layout
 * on to the chat library's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.prilano.imlibrary.DataBinderMapperImpl());
    }
}
