/*
 * A lazily created singleton that answers network queries (cellular type, network type name,
 * internet capability, metered state, VPN, Wi-Fi) by calling the shared NetworkState instance once
 * per call. It keeps no state of its own.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.NetworkState.NetworkState;

public class NetworkStateBridge
{
  /**
   * Created on the first getInstance call.
   */
  private static NetworkStateBridge instance;
  public static NetworkStateBridge getInstance(){
    if(instance == null){
      instance = new NetworkStateBridge();
    }
    return instance;
  }
  public String GetCellularType(){ 
    return NetworkState.getInstance().getMobileNetworkType();
  }
  
  public String GetNetworkType(){
    return NetworkState.getInstance().getNetworkTypeName();
  }
  
  public boolean IsNetworkConnect(){
    return NetworkState.getInstance().hasInternetCapability();
  }
  
  public boolean IsNotMetered(){
    return NetworkState.getInstance().isTemporarilyNotMetered();
  }
  
  public boolean IsVPN(){
    return NetworkState.getInstance().isVpn();
  }
  
  public boolean IsWiFiConnect(){
    return NetworkState.getInstance().isWifi();
  }
}
