/*
 * Maps a section id to one of three objects built by the related-content user query provider. Kind
 * 0 builds a section config, kind 1 builds a setting, and any other kind builds a section. The
 * provider and kind are fixed per instance.
 */
package unnamed;

import core.otRelatedContent.config.RCUserQueryProvider;

public final class UserQueryDispatcher implements UnaryFunction {
   // Selects which provider query is run.
   public final int kind;
   public final RCUserQueryProvider provider;

   public UserQueryDispatcher(RCUserQueryProvider provider, int kind) {
      this.kind = kind;
      this.provider = provider;
   }

   @Override
   public final Object invoke_4(final Object value) {
      int kind = this.kind;
      RCUserQueryProvider provider = this.provider;
      // The input must be a Long; any other type throws ClassCastException before the switch runs.
      Long sectionId = (Long) value;
      switch (kind) {
         case 0:
            return RCUserQueryProvider.createSectionConfig(provider, sectionId);
         case 1:
            return RCUserQueryProvider.createSetting(provider, sectionId);
         default:
            return RCUserQueryProvider.createSection(provider, sectionId);
      }
   }
}
