package org.ralnevo.lib;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a call on the UI thread and gives its value to the caller. On the UI thread the call runs
 * at once; from another thread it is posted through the activity and the caller waits for it.
 */
public class UIWithResult<T> {

	private CallWithResult<T> call;
	private T result;

	public UIWithResult(CallWithResult<T> call)
	{
		this.call=call;
	}

	public T getResult()
	{
		// On the main thread the call runs directly, since posting it and waiting would block the
		// thread that has to run it.
		if(Looper.myLooper()==Looper.getMainLooper())
		{
			return call.compute();
		}
		final CountDownLatch done=new CountDownLatch(1);
		ralnevo.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					result=call.compute();
				} finally {
					// In finally so the waiting thread is released even when compute throws.
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early and the interrupt flag is kept for the caller.
			Thread.currentThread().interrupt();
		}
		return result;
	}
}
