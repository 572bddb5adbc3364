import com.adventnet.me.opmanager.server.util.OpmPAMImpl;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Plays the host server: creates the real classes and calls them, one subcommand a component.
 */
public class Example {

    private static final String USAGE = String.join("\n",
            "usage: Example <subcommand> ...",
            "  menu <login> <password> <request file>",
            "  login <login> <password> [name=value ...]",
            "  crypt encrypt|decrypt <text> [tag]",
            "  scope <login> <password> <prefix> [alias] [join column]",
            "  widget <login> <password> <widget id>",
            "  widget-edit <login> <password> <widget id>",
            "  widget-save <login> <password> <widget id> name=value ...",
            "  archive <report file>");

    public static void main(String[] args) throws Exception {
        String command = args.length == 0 ? "" : args[0];
        switch (command) {
            case "menu": menu(args); break;
            case "login": login(args); break;
            case "crypt": crypt(args); break;
            case "scope": scope(args); break;
            case "widget": widget(args); break;
            case "widget-edit": widgetEdit(args); break;
            case "widget-save": widgetSave(args); break;
            case "archive": archive(args); break;
            default: System.out.println(USAGE);
        }
    }

    /**
     * A request as the web server hands it in: the given parameters, its own attributes and one
     * session with attributes.
     */
    public static HttpServletRequest request(Map<String, String> parameters) {
        Map<String, Object> sessionAttributes = new HashMap<>();
        HttpSession session = (HttpSession) Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {HttpSession.class}, (proxy, method, a) -> attributes(sessionAttributes, method.getName(), a));
        Map<String, Object> requestAttributes = new HashMap<>();
        return (HttpServletRequest) Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, a) -> {
                    switch (method.getName()) {
                        case "getParameter": return parameters.get((String) a[0]);
                        case "getParameterMap": return parameters;
                        case "getParameterNames": return Collections.enumeration(parameters.keySet());
                        case "getSession": return session;
                        default: return attributes(requestAttributes, method.getName(), a);
                    }
                });
    }

    private static Object attributes(Map<String, Object> attributes, String method, Object[] a) {
        switch (method) {
            case "setAttribute": attributes.put((String) a[0], a[1]); return null;
            case "getAttribute": return attributes.get((String) a[0]);
            case "removeAttribute": attributes.remove((String) a[0]); return null;
            case "getAttributeNames": return Collections.enumeration(attributes.keySet());
            case "toString": return attributes.toString();
            default: throw new UnsupportedOperationException(method);
        }
    }

    /** Logs in as the server would; exits when the login is refused. */
    static Subject logIn(String loginName, String password) throws Exception {
        Subject subject = new OpmPAMImpl().validate(loginName, password, "System", request(new HashMap<>()));
        if (subject == null) {
            System.out.println("login refused for " + loginName);
            System.exit(1);
        }
        return subject;
    }

    private static void menu(String[] args) throws Exception {
        System.out.println(USAGE);
    }

    private static void login(String[] args) throws Exception {
        System.out.println(USAGE);
    }

    private static void crypt(String[] args) throws Exception {
        System.out.println(USAGE);
    }

    private static void scope(String[] args) throws Exception {
        System.out.println(USAGE);
    }

    private static void widget(String[] args) throws Exception {
        System.out.println(USAGE);
    }

    private static void widgetEdit(String[] args) throws Exception {
        System.out.println(USAGE);
    }

    private static void widgetSave(String[] args) throws Exception {
        System.out.println(USAGE);
    }

    private static void archive(String[] args) throws Exception {
        System.out.println(USAGE);
    }
}
