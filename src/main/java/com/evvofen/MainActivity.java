package com.evvofen;

import android.content.Intent;
import android.os.Bundle;

import com.evvofen.modules.TTLockModule;
import com.evvofen.modules.pendingTask.PendingTaskController;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript.
   */
  @Override
  protected String getMainComponentName() {
    return "offician";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The task the launching intent hands in; JS reads it through the PendingTask module.
    Intent intent = getIntent();
    new PendingTaskController.PendingTask(intent.getStringExtra("name"), intent.getStringExtra("category"),
        intent.getStringExtra("type"), intent.getStringExtra("data")).prepare();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    getReactInstanceManager().getCurrentReactContext().getNativeModule(TTLockModule.class)
        .onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
