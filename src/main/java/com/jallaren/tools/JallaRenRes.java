/*
 * Each method turns a resource name into its id through getIdentifier, always looking in the
 * calling context's own package and differing only in the resource type string it passes;
 * getString goes one step further and turns the id into text.
 */
package com.jallaren.tools;

import android.content.Context;

/**
 * Looks up resources by name in the app package, so the SDK code needs no R class.
 * getIdentifier returns 0 for a missing name.
 */
public class JallaRenRes {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    // 字符串不存在时返回null
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // This check must come before context.getString, because asking for resource id 0 throws
        // Resources.NotFoundException rather than returning null.
        if (id == 0) {
            return null;
        }
        return context.getString(id);
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * Unlike its siblings, this name lacks the Id suffix, but it likewise returns an anim resource
     * id, or 0.
     */
    public static int getAnim(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
