/*
 * Declares the concrete presenter for WifiCommandContract, with all behaviour inherited from its
 * base.
 */
package com.ixsania.sleepcloud.presenter

import com.ixsania.sleepcloud.contract.WifiCommandContract

class WifiCMDPresenter : WifiCommandContract.WifiCMDPresenter()
