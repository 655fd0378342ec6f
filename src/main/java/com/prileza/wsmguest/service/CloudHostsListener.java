/*
 * Web request callback behind MyCloudService's shared webRequest. Profile and help-invite results
 * are ignored. A hosts-list result goes to MyCloudService.onHostsList, which stores the hosts
 * according to the response code and posts MESSAGE_HOSTS_RETRIEVED to the listeners.
 */
package com.prileza.wsmguest.service;

import com.prileza.wsmguest.wguest.HelpInviteInfo;
import com.prileza.wsmguest.wguest.HostEntry;
import com.prileza.wsmguest.wguest.MyCloudProfile;
import com.prileza.wsmguest.wguest.WebRequestListener;

final class CloudHostsListener implements WebRequestListener {
  final MyCloudService service;

  CloudHostsListener(MyCloudService service) { this.service = service; }

  @Override
  public final void onMyCloudProfile(int responseCode, int errorCode, MyCloudProfile profile) {
    // nothing
  }

  @Override
  public final void onHelpInviteInfo(int errorCode, HelpInviteInfo info) {
    // nothing
  }

  @Override
  public final void onMyCloudHostsList(int responseCode, HostEntry[] hosts) {
    MyCloudService.onHostsList(service, responseCode, MyCloudService.MESSAGE_HOSTS_RETRIEVED, hosts);
  }
}
