package com.nz.baseutils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Base of the layout views: initView inflates a layout and binds each field declared by the
 * subclass to the view whose id has the field's name, through its public setter (a field
 * "tv_name" needs "setTv_name(TextView)" and an id "tv_name").
 */
public class BaseLayoutView {
    private View layoutView;

    public void initView(Activity activity, int layoutResId) {
        layoutView = activity.getLayoutInflater().inflate(layoutResId, null);
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String name = field.getName();
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            if (id == 0) {
                continue;
            }
            // One field failing does not stop the binding of the others.
            try {
                Method setter = this.getClass().getMethod("set" + name.substring(0, 1).toUpperCase() + name.substring(1), field.getType());
                setter.invoke(this, layoutView.findViewById(id));
            } catch (Exception e) {
                LogUtil.e("setview", name + ": " + e);
            }
        }
    }

    /**
     * The inflated root; non-null once initView has run.
     */
    public View getLayoutView() {
        return layoutView;
    }
}
