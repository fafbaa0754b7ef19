/*
 * Abstract data binding for the open chat info fragment layout. The three-argument inflate passes
 * the default binding component to the four-argument one, which inflates the layout through
 * ViewDataBinding.inflateInternal; callers then hand an InfoViewModel to setModel.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.chatinfo.InfoLayoutRes;
import app.info.InfoViewModel;

public abstract class OpenChatInfoFragmentBinding extends ViewDataBinding {
  public static OpenChatInfoFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OpenChatInfoFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Inflates the open_chat_info_fragment layout resource and passes the component straight
    // through.
    return ViewDataBinding.inflateInternal(inflater, InfoLayoutRes.open_chat_info_fragment, root, attachToRoot, component);
  }

  public abstract void setModel(InfoViewModel model);
}
