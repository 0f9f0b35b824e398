Fx File 100
