package tv.zalvetra.console.api;

import java.util.LinkedList;
import java.util.List;

/**
 * While processing is true, requests run at once on the caller's thread. Otherwise they wait in
 * the queue until processRequests(true).
 */
public class MultiRequestProcessor extends RequestFactory.RequestQueueProcessor {
	private final List<Runnable> queue;
	private boolean processing;
	
	public MultiRequestProcessor(RequestFactory requestFactory) {
		super(requestFactory);
		
		// Starts in run-at-once mode, so the queue stays empty until processRequests(false).
		this.processing = true;
		this.queue = new LinkedList();
	}
	
	@Override
	public boolean isProcessingRequests() {
		return this.processing;
	}
	
	@Override
	public void processRequests(boolean enable) {
		synchronized (this.queue) {
			this.processing = enable;
			if (this.processing) {
				processAllRequests();
			}
		}
	}
	
	@Override
	public void processAllRequests() {
		synchronized (this.queue) {
			// Pending requests run in the order they were queued, with the queue locked. It is
			// cleared first, so a request that one of them queues stays queued.
			final List<Runnable> pending = new LinkedList(this.queue);
			this.queue.clear();
			for (Runnable pendingRequest : pending) {
				a(pendingRequest);
			}
		}
	}
	
	@Override
	public void addToQueue(Runnable pendingRequest) {
		synchronized (this.queue) {
			if (this.processing) {
				a(pendingRequest);
			} else {
				this.queue.add(pendingRequest);
			}
		}
	}
	
	@Override
	public void clearQueue() {
		synchronized (this.queue) {
			this.queue.clear();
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
