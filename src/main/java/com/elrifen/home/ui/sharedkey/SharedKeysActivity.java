/*
 * Lists the people a lock's keys are shared with and offers edit, share, reshare and delete
 * actions for each key. initViews resolves the lock from the LockID extra, builds the toolbar, the
 * owner list and pull-to-refresh, and then posts the lock's did to the share-person endpoint with
 * SharedKeysListCallback. Each row action reads the row position from the view tag. Delete keeps
 * that position in selectedIndex across the confirm snackbar and the network reply, and edit
 * returns its result through onActivityResult.
 */
package com.elrifen.home.ui.sharedkey;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.model.SharedKeyOwner;
import com.elrifen.home.model.SharedKeyOwnership;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.BottomMenuDialog;
import org.greenrobot.eventbus.EventBus;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.sharedkeys.SharedKeysListCallback;
import com.elrifen.jni.sharedkeys.SharedKeysRefreshListener;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.event.RefreshDevicesEvent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedKeysActivity extends BaseActivity
    implements SharedKeyOwnerAdapter.OwnerAdapterListener {
  public View rootView;
  public TextView descriptionView;
  public SharedKeyOwnership ownership;
  public SharedKeyOwnerAdapter adapter;
  public BottomMenuDialog menuAdapter;
  public ArrayList menuItems;
  public SwipeRefreshLayout refreshLayout;
  public BottomMenuDialog.MenuItem editItem;
  public BottomMenuDialog.MenuItem shareItem;
  public BottomMenuDialog.MenuItem reshareItem;
  public BottomMenuDialog.MenuItem deleteItem;
  public KdsLock lock;
  // Position of the owner whose key is about to be removed
  public int selectedIndex;

  @Override
  public void initViews() {
    // A missing extra or an unknown device id fails at once with IllegalArgumentException, so
    // every later step can rely on lock being non-null.
    final String lockId = getIntent().getStringExtra("LockID");
    if (lockId == null) {
      throw new IllegalArgumentException("Missing input argument " + "LockID" + "!");
    }
    lock = DeviceManagerFacade.getInstance().getLockByDid(lockId);
    if (lock == null) {
      throw new IllegalArgumentException("No such lock device \"" + lockId + "\"");
    }

    setContentView(R.layout.activity_shared_keys);
    // The first child of the content frame is the root of the inflated layout, and it is kept as
    // the anchor for snackbars from the row actions and their callbacks.
    rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    TextView textView = (TextView) findViewById(R.id.toolbar_title);
    textView.setText(R.string.shared_key);

    ownership = new SharedKeyOwnership();

    descriptionView = (TextView) findViewById(R.id.txt_shared_key_description);
    // The text is set from the freshly created ownership before any reply arrives; DeleteCallback
    // calls updateOwnerCount again after each removal.
    int ownerCount = ownership.getOwners().size();
    updateOwnerCount(ownerCount);

    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.view_shared_key_refresh);
    refreshLayout.setColorSchemeColors(
        AppUtils.getColor(R.color.afColorPrimary), AppUtils.getColor(R.color.afColorAccent));
    refreshLayout.setSize(SwipeRefreshLayout.LARGE);
    refreshLayout.setOnRefreshListener(new SharedKeysRefreshListener(this));

    RecyclerView ownersListView = (RecyclerView) findViewById(R.id.view_shared_key_list);
    ownersListView.setLayoutManager(new LinearLayoutManager(this));
    ownersListView.setItemAnimator(new DefaultItemAnimator());
    // The adapter holds the same ownership object, so a change to its owner list followed by
    // notifyDataSetChanged shows up in the list.
    adapter = new SharedKeyOwnerAdapter(this, ownership, this);
    ownersListView.setAdapter(adapter);

    // When no devices are loaded, a device refresh event is posted; editListener below ignores
    // taps under the same condition.
    if (DeviceManagerFacade.getInstance().getDeviceList().getDevices().size() == 0) {
      EventBus.getDefault().post(new RefreshDevicesEvent());
    }

    // The spinner is turned on before the request so that the first load shows as a refresh, and
    // the request body carries only the lock's did.
    refreshLayout.setRefreshing(true);
    String did = lock.getDid();
    SharedKeysListCallback callback = new SharedKeysListCallback(this);
    JSONObject params = new JSONObject();
    try {
      params.put("did", did);
    } catch (JSONException e) {
    }
    ApiHolder.deviceShareApi.request("/v1/dev/sharekeyperson", params, callback);

    // The menu items are built with this activity's row listeners, and the list given to
    // BottomMenuDialog starts empty here.
    menuItems = new ArrayList<>();
    menuAdapter = new BottomMenuDialog(this, menuItems);

    editItem = new BottomMenuDialog.MenuItem(
        AppUtils.getString(R.string.shared_key_menu_edit), editListener);
    shareItem = new BottomMenuDialog.MenuItem(
        AppUtils.getString(R.string.shared_key_menu_share), shareListener);
    reshareItem = new BottomMenuDialog.MenuItem(
        AppUtils.getString(R.string.shared_key_menu_reshare), reshareListener);
    deleteItem = new BottomMenuDialog.MenuItem(
        AppUtils.getString(R.string.shared_key_menu_delete), deleteListener);
  }

  /**
   * The template is chosen by count: more than one uses tmpl_2, so 3 gives tmpl_2, while 1 or 0
   * gives tmpl_1, and each is filled with the count.
   */
  public void updateOwnerCount(int ownerCount) {
    descriptionView.setText(ownerCount > 1 ? AppUtils.getString(R.string.shared_key_ownership_tmpl_2, ownerCount)
                                           : AppUtils.getString(R.string.shared_key_ownership_tmpl_1, ownerCount));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // This matches the request code that editListener uses. Only an OK result with data updates
      // the list and returns; anything else falls through to the base handler.
      case 10009:
        if (resultCode == Activity.RESULT_OK && data != null) {
          SharedKey key = (SharedKey) data.getSerializableExtra("SharedKey");
          String kid = key.getKid();

          EventBus.getDefault().post(new RefreshDevicesEvent());

          // The returned key replaces the one held by the owner with the same person id; if no
          // owner matches, only the refresh event is posted.
          SharedKeyOwner owner = ownership.getOwners(key.getPid());
          if (owner != null) {
            owner.setSharedKey(key);
            adapter.notifyDataSetChanged();
          }
          return;
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public final View.OnClickListener editListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Taps do nothing while the device manager holds no devices, the same condition under which
      // initViews posts a refresh.
      if (DeviceManagerFacade.getInstance().getDeviceList().getDevices().size() == 0) {
        return;
      }

      int position = (Integer) view.getTag();
      SharedKey sk = ownership.getOwners().get(position).getSharedKey();
      // The edit screen gets the person and key ids and reports back under request code 10009,
      // which onActivityResult handles.
      Intent intent = new Intent(SharedKeysActivity.this, InvitationEditActivity.class);
      intent.putExtra("PersonID", sk.getPid());
      intent.putExtra("SharedKeyID", sk.getKid());
      startActivityForResult(intent, 10009);
    }
  };

  public final View.OnClickListener shareListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Sharing makes no server call: the row's current key goes straight to
      // ApiHolder.openSharedKey.
      int position = (Integer) view.getTag();
      SharedKey sk = ownership.getOwners().get(position).getSharedKey();
      ApiHolder.openSharedKey(SharedKeysActivity.this, sk);
    }
  };

  /**
   * Reshare and delete are separate classes that reach back into this activity's fields, such as
   * loading, rootView, adapter and selectedIndex.
   */
  public final ResendClickListener reshareListener = new ResendClickListener(this);
  public final DeleteClickListener deleteListener = new DeleteClickListener(this);
}
