package com.ralrivo.simplemobilewifi2;

/** Thread that handles queued HTTP requests */
class HttpRequestThread extends Thread {

    // fields
    HttpPostClient owner;

	/**
	 * Drains the pending list until it is empty, then exits and clears the owner's callback.
	 */
	@Override
	public void run() {
		// start logging
		Logger.logStart("Http");

        // An interrupt ends the loop quietly; any other error is logged and also ends it, leaving
        // remaining requests queued.
        try {
            // execute available requests
            while (owner.pendingList.size() > 0) {
                // dequeue pending request from list
                HttpRequest req = (HttpRequest) owner.pendingList.get(0);
                // Removed before sending, so a request whose send throws is dropped rather than
                // retried.
                owner.pendingList.remove(0);

                // create response
                HttpResponse res = new HttpResponse(owner);
                res.request = req;
                String postUrl = res.request.postData;
                try {
                    // encrypt request results to server
                    if (req.cipherKey.length() > 0) {
                        // If encryption fails, the catch below keeps the plain post data and it is
                        // sent unencrypted.
                        postUrl = Crypto.encryptCore(req.cipherKey, req.cipherIv, postUrl, false);
                    }
                }
                catch (Exception ex) {
                    // keep unencrypted post data
                    Logger.logException(ex);
                }

                // send request
                if (req.method == HttpMethod.GET) {
                    res.body = owner.sendRequest(res.request.url, res.request.timeoutMs, res.request.cookie, res.request.token, res.request.cipherIv);
                }
                else
                if (req.method == HttpMethod.POST) {
                    res.body = owner.sendPostRequest(res.request.url, postUrl, res.request.timeoutMs, res.request.cookie, res.request.token, res.request.cipherIv);
                }

                // A failed decrypt leaves the raw server body in place.
                try {
                    // decode response from server
                    if (req.cipherKey.length() > 0) {
                        res.body = Crypto.decryptCore(req.cipherKey, req.cipherIv, res.body, false);
                    }
                }
                catch (Exception ex) {
                    // keep undecoded response
                    Logger.logException(ex);
                }

                // trim response
                res.body = res.body.trim();
                res.finalUrl = owner.getResponseHeader(res.request.url);
                res.responseTime = Clock.getCurrentTime();

                // queue reply for processing
                try {
                    // lock list
                    LockManager.acquire(LockKind.SERVER_HTTP);
                    // queue response
                    owner.requestQueue.add(res);
                }
                finally {
                    // release list
                    LockManager.release(LockKind.SERVER_HTTP);
                }

                // yield
                java.lang.Thread.sleep(0);
            }
        }
        catch (InterruptedException e) {
            // ignore interrupt
        }
        catch(Throwable ex) {
            // log errors
            Logger.logException(ex);
        }

		// clear callback
		owner.callback = null;

		// end logging
		Logger.logEnd();
	}
}
