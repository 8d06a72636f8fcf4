/* The guide's voting script, injected into the voting page after each load: it tells the page that it is shown in the app. */
document.documentElement.className += ' egcf-app';
