/*
 * ViewModel factory that ignores the requested class and picks the instance by its mode.
 */
package unnamed;

import androidx.lifecycle.ViewModelProvider;

public final class ViewModelFactoryImpl implements ViewModelProvider.Factory {
   public final int mode;

   public ViewModelFactoryImpl() {
      mode = 1;
   }
   @Override
   public ViewModelBase create(Class aClass) {
      // The constructor always sets mode to 1, so this returns a DefaultViewModel.
      switch (mode) {
         case 0:
         return new ViewModelImpl(true);
         default:
         return new DefaultViewModel();
      }
   }
}
