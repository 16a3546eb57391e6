package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this exact name. It only hands on to the app's own mapper,
 * which in turn brings in the base adapters mapper through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new me.jalnerel.screenmirror.DataBinderMapperImpl());
  }
}
