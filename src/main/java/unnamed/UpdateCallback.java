/*
 * Single-method callback that receives the MenuModel passed to onUpdate.
 */
package unnamed;

public interface UpdateCallback
{
    void onUpdate(MenuModel panel);
}
