/*
 * Binds the alarm clock contract's presenter base into a concrete class.
 */
package com.ixsania.sleepcloud.presenter

import com.ixsania.sleepcloud.contract.AlarmClockContract

class AlarmClockPresenter:AlarmClockContract.AlarmClockPresenter()
{

}
