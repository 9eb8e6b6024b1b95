// Stand-in for the resources of the Android Support Library's appcompat-v7, which no registry
// here serves: only the style that BirthDialogFragment names, mapped to the platform's light
// dialog theme.
package android.support.v7.appcompat;

public final class R {
    public static final class style {
        public static final int Theme_AppCompat_Light_Dialog = android.R.style.Theme_Material_Light_Dialog;
    }
}
