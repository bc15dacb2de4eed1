int fvcore_placeholder;
