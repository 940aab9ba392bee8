/*
 * Replacement of the Safa account provider of AccountFragment. Json/authenticate?accountname=
 * &password= answers 1 for a known account with its password, 0 for a wrong password and -1 for
 * an unknown account; Json/register stores the POSTed {AccountName, Password, ...} and answers 1,
 * or 0 when the name is taken. Accounts start from accounts.txt; registrations last while the
 * server runs.
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class AccountService extends StubServer.Service {

    private final Map<String, String> registered = new HashMap<String, String>();

    private synchronized Map<String, String> accounts() throws Exception {
        Map<String, String> accounts = new HashMap<String, String>();
        for (String line : StubServer.data("accounts.txt")) {
            String[] account = line.split("\\|");
            accounts.put(account[0], account[1]);
        }
        accounts.putAll(registered);
        return accounts;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String answer;
        if (exchange.getRequestURI().getPath().endsWith("/Json/register")) {
            JSONObject account = new JSONObject(StubServer.body(exchange));
            String name = account.getString("AccountName");
            synchronized (this) {
                answer = accounts().containsKey(name) ? "0" : "1";
                if (answer.equals("1"))
                    registered.put(name, account.getString("Password"));
            }
        } else {
            Map<String, String> query = StubServer.query(exchange);
            String password = accounts().get(query.get("accountname"));
            answer = password == null ? "-1" : password.equals(query.get("password")) ? "1" : "0";
        }
        StubServer.send(exchange, 200, answer);
    }
}
