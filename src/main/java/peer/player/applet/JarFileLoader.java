/*
 * Class loader over jar files added one at a time by path; AppletPlayer.loadPlayer uses it to
 * reach the installed player jars. Every class it defines gets AllPermission on top of what
 * URLClassLoader grants. main is a standalone check: it loads the player class through a fresh
 * loader, then looks up exit and the Container constructor.
 */
package peer.player.applet;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;

public class JarFileLoader extends URLClassLoader {
    public JarFileLoader(URL[] urls){
        super(urls);
    }

    /**
     * Called per code source; the parent's permissions are kept and AllPermission is added to
     * them.
     */
    protected PermissionCollection getPermissions(CodeSource codesource){
            PermissionCollection perms = super.getPermissions(codesource);
            perms.add(new AllPermission());
            return perms;
    }

    /**
     * Turns a file-system path into a file URL and appends it to the search path.
     */
    public void addFile(String path) throws MalformedURLException{
            addURL(new File(path).toURI().toURL());
    }
    
    public static void main(String[] args){
        try
        {
           // create a url array with URL of jar file which needs to be loaded
           URL[] urls = new URL[]{};

           // Create a new JarFileLoader
           JarFileLoader loader = new JarFileLoader(urls);

           String baseDir = "E:\\workspace\\lightplayer\\lib\\";
           String playerJar = "player.jar";
           loader.addFile(baseDir + playerJar);

           loader.loadClass("peer.player.Player");
               
           System.out.println("Success!");

        }catch(Exception ex){
        	ex.printStackTrace();
        }
        try
           { 
               // Class.forName uses main's own loader, not the one built above, so this succeeds
               // only if the player class is on main's class path.
               Class playerClass = Class.forName("peer.player.Player");
               Class[] paramTypes = new Class[] {Class.forName("java.awt.Container")};
               playerClass.getDeclaredMethod("exit");
               playerClass.getConstructor(paramTypes);
               System.out.println("OKOKOKO");
           }
           catch (Exception ex){
        	   ex.printStackTrace();
               System.out.println("Failed222222222.");
           }    

    }    
    
    
}
