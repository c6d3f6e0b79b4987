// Placeholder of the stand-in for the renderer: liquidglass-ui.c draws in software and ignores this shader.
