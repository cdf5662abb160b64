// Stands for androidx.databinding.DataBinderMapper (androidx.databinding:databinding-runtime, not
// served): the base class of a module's generated layout-to-binding mapper.
package androidx.databinding;

public abstract class DataBinderMapper {
}
