/*
 * Stand-in for the data-binding runtime's DataBinderMapper (androidx.databinding:databinding-runtime is
 * not served): turns an inflated layout into its binding, or null when the layout is not its own.
 * Only getDataBinder(component, view, layoutId) is asked for here; the rest answer "not mine".
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        // Always 0 here; the real method is abstract, and generated mappers look the tag up.
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
