/*
 * Per-request callback that MyCloudService.onStartCommand attaches to a fresh web request, with
 * the result message code and a bundle of the request's parameters. Profile results update the
 * service's profile, may persist it, and post the code with both status codes and the bundle.
 */
package com.prileza.wsmguest.service;

import android.os.Bundle;

import com.prileza.utils.XmlConfigGuest;
import com.prileza.wsmguest.wguest.HelpInviteInfo;
import com.prileza.wsmguest.wguest.HostEntry;
import com.prileza.wsmguest.wguest.MyCloudProfile;
import com.prileza.wsmguest.wguest.WebRequestListener;

import java.net.HttpURLConnection;

final class CloudRequestCallback implements WebRequestListener {
  final MyCloudService service;
  final int action;
  final Bundle bundle;

  CloudRequestCallback(MyCloudService service, int action, Bundle bundle) {
    this.service = service;
    this.action = action;
    this.bundle = bundle;
  }

  @Override
  public final void onMyCloudProfile(int responseCode, int errorCode, MyCloudProfile profile) {
    // a non-200 response code is the status itself, otherwise the error code is
    int status = (responseCode != HttpURLConnection.HTTP_OK) ? responseCode : errorCode;
    // Example: responseCode 200 with errorCode 0 gives status 0, a success; responseCode 401 gives
    // status 401 whatever errorCode is.
    boolean success = status == 0;

    // A webconnect verification leaves the in-memory profile alone; every other action replaces
    // it, with null on failure.
    if (action != MyCloudService.MESSAGE_WEBCONNECT_VERIFIED) {
      service.profile = success ? profile : null;
    }

    if ((action == MyCloudService.MESSAGE_PROFILE_RETRIEVED || action == MyCloudService.MESSAGE_WEBCONNECT_VERIFIED)
        && (profile != null)
        && success) {

      XmlConfigGuest.saveMyCloudProfile(
          profile.name, profile.email, profile.phone, profile.company);
    }

    MyCloudService.handler.obtainMessage(
        action, responseCode, errorCode, bundle).sendToTarget();
  }

  @Override
  public final void onHelpInviteInfo(int responseCode, HelpInviteInfo info) {
    service.connectionInfo = responseCode == HttpURLConnection.HTTP_OK ? info : null;

    // With two int arguments obtainMessage resolves to the (what, obj) overload, so responseCode
    // arrives boxed in msg.obj and arg1 is 0.
    MyCloudService.handler.obtainMessage(action, responseCode).sendToTarget();
  }

  @Override
  public final void onMyCloudHostsList(int responseCode, HostEntry[] hosts) {
    MyCloudService.onHostsList(service, responseCode, action, hosts);
  }
}
