/*
 * Maps layout resource ids and view tags to binding classes for seven layouts, so the data binding
 * framework can build the right binding object for an inflated view. A layout id is first turned
 * into a small local number through layoutIds. The view's tag is then checked against the one tag
 * string that layout expects before its binding class is constructed. The reverse tag table and
 * the variable-name table live in nested holder classes, and collectDependencies supplies one more
 * mapper to consult.
 */
package com.prilano.imlibrary;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prilano.imlibrary.databinding.CommonGammarAvatorBindingImpl;
import com.prilano.imlibrary.databinding.CommonGammarAvatorRightBindingImpl;
import com.prilano.imlibrary.databinding.GammaSdkDialogSecondConfirmBindingImpl;
import com.prilano.imlibrary.databinding.GammaSdkItemAiteListBindingImpl;
import com.prilano.imlibrary.databinding.GammaSdkItemAiteListHeaderBindingImpl;
import com.prilano.imlibrary.databinding.GammaSdkItemChatMsgVoiceBindingImpl;
import com.prilano.imlibrary.databinding.GammaSdkItemGroupListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout ids and values are local case numbers 1 to 7; SparseIntArray.get returns 0
   * for an absent key, so 0 stays free to mean an unknown layout.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(7);

  static {
    layoutIds.put(R.layout.common_gammar_avator, 1);
    layoutIds.put(R.layout.common_gammar_avator_right, 2);
    layoutIds.put(R.layout.gamma_sdk_dialog_second_confirm, 3);
    layoutIds.put(R.layout.gamma_sdk_item_aite_list, 4);
    layoutIds.put(R.layout.gamma_sdk_item_aite_list_header, 5);
    layoutIds.put(R.layout.gamma_sdk_item_chat_msg_voice, 6);
    layoutIds.put(R.layout.gamma_sdk_item_group_list, 7);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout missing from the table gives 0 here, the check below fails, and the method returns
    // null instead of throwing.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the only way to tell which variant of the layout was inflated, so a view
      // without a tag is an error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Each case accepts only the _0 tag of its own layout; a view from common_gammar_avator
          // carrying any other tag throws IllegalArgumentException naming the layout and the tag
          // received.
          if ("layout/common_gammar_avator_0".equals(tag)) {
            return new CommonGammarAvatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_gammar_avator is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/common_gammar_avator_right_0".equals(tag)) {
            return new CommonGammarAvatorRightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_gammar_avator_right is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/gamma_sdk_dialog_second_confirm_0".equals(tag)) {
            return new GammaSdkDialogSecondConfirmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gamma_sdk_dialog_second_confirm is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/gamma_sdk_item_aite_list_0".equals(tag)) {
            return new GammaSdkItemAiteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gamma_sdk_item_aite_list is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/gamma_sdk_item_aite_list_header_0".equals(tag)) {
            return new GammaSdkItemAiteListHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gamma_sdk_item_aite_list_header is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/gamma_sdk_item_chat_msg_voice_0".equals(tag)) {
            return new GammaSdkItemChatMsgVoiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gamma_sdk_item_chat_msg_voice is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/gamma_sdk_item_group_list_0".equals(tag)) {
            return new GammaSdkItemGroupListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gamma_sdk_item_group_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup is done.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No registered layout has a case here, so once the tag check passes, every known layout id
      // still ends in null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unrecognised tag gives 0, matching the 0-for-unknown rule of layoutIds.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only local id 0 is registered, as "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The framework also consults the androidx base adapters mapper returned here.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested class, this table is built only when the class is first used, on the first
   * convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The tags are the same strings getDataBinder checks, each pointing back to its R.layout id;
     * the map is built on the first getLayoutId call with a non-null tag.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/common_gammar_avator_0", R.layout.common_gammar_avator);
      sKeys.put("layout/common_gammar_avator_right_0", R.layout.common_gammar_avator_right);
      sKeys.put("layout/gamma_sdk_dialog_second_confirm_0", R.layout.gamma_sdk_dialog_second_confirm);
      sKeys.put("layout/gamma_sdk_item_aite_list_0", R.layout.gamma_sdk_item_aite_list);
      sKeys.put("layout/gamma_sdk_item_aite_list_header_0", R.layout.gamma_sdk_item_aite_list_header);
      sKeys.put("layout/gamma_sdk_item_chat_msg_voice_0", R.layout.gamma_sdk_item_chat_msg_voice);
      sKeys.put("layout/gamma_sdk_item_group_list_0", R.layout.gamma_sdk_item_group_list);
    }
  }
}
