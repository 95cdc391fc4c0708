package tv.zalvetra.console.api;

import java.util.LinkedList;
import java.util.List;

/**
 * While c is true, requests run at once on the caller's thread. Otherwise they wait in d until
 * processRequests(true).
 */
public class MultiRequestProcessor extends RequestFactory.RequestQueueProcessor {
	private final List<Runnable> d;
	private boolean c;
	
	public MultiRequestProcessor(RequestFactory requestFactory) {
		super(requestFactory);
		
		// Starts in run-at-once mode, so d stays empty until processRequests(false).
		this.c = true;
		this.d = new LinkedList();
	}
	
	@Override
	public boolean isProcessingRequests() {
		return this.c;
	}
	
	@Override
	public void processRequests(boolean enable) {
		synchronized (this.d) {
			this.c = enable;
			if (this.c) {
				processAllRequests();
			}
		}
	}
	
	@Override
	public void processAllRequests() {
		synchronized (this.d) {
			// Pending requests run in the order they were queued, with d locked. d is cleared
			// first, so a request that one of them queues stays queued.
			final List<Runnable> pending = new LinkedList(this.d);
			this.d.clear();
			for (Runnable pendingRequest : pending) {
				a(pendingRequest);
			}
		}
	}
	
	@Override
	public void addToQueue(Runnable pendingRequest) {
		synchronized (this.d) {
			if (this.c) {
				a(pendingRequest);
			} else {
				this.d.add(pendingRequest);
			}
		}
	}
	
	@Override
	public void clearQueue() {
		synchronized (this.d) {
			this.d.clear();
		}
	}
	
	@Override
	protected void a(Runnable pendingRequest) {
		// Null requests are skipped.
		if (pendingRequest != null) {
			pendingRequest.run();
		}
	}
}
