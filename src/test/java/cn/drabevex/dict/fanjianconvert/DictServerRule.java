package cn.drabevex.dict.fanjianconvert;

import org.junit.rules.ExternalResource;

import cn.drabevex.dict.server.DictServer;
import cn.drabevex.easyandroid.http.EasyHttp;

/** Runs the dictionary server stand-in on this machine for a test and points the app at it. */
public class DictServerRule extends ExternalResource {
    private DictServer server;

    @Override
    protected void before() throws Throwable {
        server = DictServer.start(0);
        EasyHttp.setHost(server.getHost());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
