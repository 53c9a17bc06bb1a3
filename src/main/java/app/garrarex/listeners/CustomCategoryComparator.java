package app.garrarex.listeners;

import com.calvaza.android.entity.CustomAnnotation;

import java.util.Comparator;

public final class CustomCategoryComparator implements Comparator<CustomAnnotation> {
    public static final CustomCategoryComparator INSTANCE = new CustomCategoryComparator();

    @Override
    public final int compare(CustomAnnotation lhs, CustomAnnotation rhs) {
        // Personal places usually have no category, so equal categories fall back to the name.
        int result = lhs.entity.getType().compareTo(rhs.entity.getType());
        return (result != 0) ? result : lhs.entity.getName().compareTo(rhs.entity.getName());
    }
}
