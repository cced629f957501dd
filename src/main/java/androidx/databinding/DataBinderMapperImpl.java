package androidx.databinding;

/**
 * The root mapper that DataBindingUtil creates: it merges the app's mapper and the mappers that one lists.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.bobsfurniture.retail.DataBinderMapperImpl());
  }
}
