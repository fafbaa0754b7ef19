/*
 * Inflates six view bindings through a Material Components themed inflater. For each binding it
 * requires a ConstraintLayout root, then uses reflection to visit every public field whose type is
 * a View. Each such field must be non-null and hold an instance of its declared type. Finally it
 * confirms that the one binding inflated with attachToParent set to true ended up inside the given
 * parent.
 */
package app.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each binding inflates its own layout and finds every view it holds, of the type it casts to.
 * (MemberAuthFragmentBinding and PhotoPickerBinding host a NavHostFragment, so they inflate only
 * inside a fragment: the sign-in and photo picker screen tests cover them.)
 */
@RunWith(RobolectricTestRunner.class)
public class BindingInflateTest {
    @Test
    public void bindingsInflateTheirLayoutsAndFindEveryView() throws Exception {
        // Every binding inflates through this themed context, so theme attributes in the layouts
        // resolve against Theme.MaterialComponents.Light.NoActionBar.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar));
        ViewGroup parent = new FrameLayout(inflater.getContext());
        // The first three use the single-argument inflate and get no parent. The last three pass
        // parent, and only BasicTextFieldsBinding attaches to it.
        List<ViewBinding> bindings = Arrays.asList(
                PhotoPickerPreviewBinding.inflate(inflater),
                PhotoPickerSourceBinding.inflate(inflater),
                MemberBinding.inflate(inflater),
                AccountLinkedItemBinding.inflate(inflater, parent, false),
                PhotoPreviewItemBinding.inflate(inflater, parent, false),
                BasicTextFieldsBinding.inflate(inflater, parent, true));
        for (ViewBinding binding : bindings) {
            assertTrue(binding.getRoot() instanceof ConstraintLayout);
            // getDeclaredFields lists only fields declared on the binding class itself. Filtering
            // on public fields of a View type picks out the views the binding holds.
            for (Field f : binding.getClass().getDeclaredFields()) {
                if (Modifier.isPublic(f.getModifiers()) && View.class.isAssignableFrom(f.getType())) {
                    Object view = f.get(binding);
                    // The message names the binding and the field, so a failure shows which layout
                    // lacks which view.
                    assertNotNull(binding.getClass().getSimpleName() + "." + f.getName(), view);
                    assertTrue(f.getType().isInstance(view));
                }
            }
        }
        // Index 5 is BasicTextFieldsBinding, the only one inflated with attachToParent true, so
        // its root's parent must be parent itself.
        assertSame(parent, bindings.get(5).getRoot().getParent());
    }
}
